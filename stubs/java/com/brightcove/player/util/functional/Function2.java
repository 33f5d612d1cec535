// Stand-in for the player SDK's two-argument function.
package com.brightcove.player.util.functional;

public interface Function2<T1, T2, R> {
    R apply(T1 t1, T2 t2) throws Exception;
}
