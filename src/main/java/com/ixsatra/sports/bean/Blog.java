package com.ixsatra.sports.bean;

/**
 * 博客
 */
public class Blog extends Base {
}
