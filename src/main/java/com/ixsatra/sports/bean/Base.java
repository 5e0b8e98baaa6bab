/*
 * Serializable root type for beans that holds two shared string constants.
 */
package com.ixsatra.sports.bean;

import java.io.Serializable;

public abstract class Base implements Serializable{

    public static final String NODE_ROOT = "ShareCloud";
    public static final String UTF8 = "UTF-8";
}
