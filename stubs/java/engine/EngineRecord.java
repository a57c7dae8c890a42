package engine;

/**
 * Stand-in side of the game engine (stubs/native): reads the record of the calls that the Java
 * side made into the engine stand-in, one line per call, and clears it.
 */
public class EngineRecord {
	public static native String take();
}
