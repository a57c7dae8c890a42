package engine;

/**
 * Stand-in for the game engine (stubs/native), its Java side: reads the record of the calls that the Java
 * side made into the engine stand-in, one line per call, and clears it.
 */
public class EngineRecord {
	public static native String take();
}
