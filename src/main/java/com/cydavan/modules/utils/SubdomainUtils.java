package com.cydavan.modules.utils;

/**
 * The test-environment part of the server host names, made from the run environment's name.
 */
public class SubdomainUtils {

    /**
     * "dev.v2" becomes "v2.dev", and any "local" in the name becomes "dev"; other names are used as
     * they are.
     */
    public static String make(String runEnv) {
        if (runEnv.equals("dev.v2")) {
            return "v2.dev";
        }
        if (runEnv.contains("local")) {
            return runEnv.replace("local", "dev");
        }
        return runEnv;
    }
}
