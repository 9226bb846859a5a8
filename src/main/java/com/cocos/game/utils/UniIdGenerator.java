/*
 * Each call returns a new random UUID string.
 */
package com.cocos.game.utils;

import java.util.UUID;

public class UniIdGenerator {

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
