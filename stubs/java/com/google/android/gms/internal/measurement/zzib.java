// Stand-in for the measurement SDK's protobuf-lite message base (GeneratedMessageLite) and its builder.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import c.c.a.c.m.o.s4;
import c.c.a.c.m.o.v4;

public abstract class zzib<M extends zzib<M>> implements Cloneable {

    /** Freezes the repeated fields once the message is built. */
    void freeze() {
    }

    @SuppressWarnings("unchecked")
    M copy() {
        try {
            return (M) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Builder: b is the message; c_4 is set once built, and j() then copies it before a write. */
    public static class a<M extends zzib<M>> {
        public M b;
        public boolean c_4;

        public a(M message) {
            this.b = message;
        }

        public void j() {
            b = b.copy();
        }

        public M l() {
            b.freeze();
            c_4 = true;
            return b;
        }
    }

    /** A writable copy of a repeated field, with room to grow. */
    public static <E> v4<E> l(v4<E> list) {
        int size = list.size();
        return new ProtoList<>(list, size == 0 ? 10 : size * 2);
    }

    public static s4 k(s4 list) {
        int size = list.size();
        return new LongList(list, size == 0 ? 10 : size * 2);
    }

    static <E> v4<E> emptyList() {
        ProtoList<E> list = new ProtoList<>(Collections.<E>emptyList(), 0);
        list.modifiable = false;
        return list;
    }

    static s4 emptyLongList() {
        LongList list = new LongList(Collections.<Long>emptyList(), 0);
        list.modifiable = false;
        return list;
    }

    static class ProtoList<E> extends ArrayList<E> implements v4<E> {
        boolean modifiable = true;

        ProtoList(Collection<E> values, int capacity) {
            super(Math.max(capacity, values.size()));
            super.addAll(values);
        }

        @Override
        public boolean a() {
            return modifiable;
        }

        @Override
        public boolean add(E e) {
            if (!modifiable) throw new UnsupportedOperationException();
            return super.add(e);
        }
    }

    static final class LongList extends ProtoList<Long> implements s4 {
        LongList(Collection<Long> values, int capacity) {
            super(values, capacity);
        }
    }

    static void freeze(Collection<?> list) {
        if (list instanceof ProtoList) ((ProtoList<?>) list).modifiable = false;
    }
}
