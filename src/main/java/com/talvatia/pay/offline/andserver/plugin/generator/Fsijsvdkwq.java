package com.talvatia.pay.offline.andserver.plugin.generator;

/**
 * This is a generated class and is not intended for modification.
 */
@SuppressWarnings({"rawtypes", "unused"})
public final class Fsijsvdkwq {

}
