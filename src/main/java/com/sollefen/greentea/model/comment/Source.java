package com.sollefen.greentea.model.comment;

/**
 * 这是关于用户点评来源的一个类
 */
public class Source {
}
