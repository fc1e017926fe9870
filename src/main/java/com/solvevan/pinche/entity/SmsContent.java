/*
 * Message payload: target mobiles, text, an operation type defaulting to 0, and untyped
 * placeholder values.
 */
package com.solvevan.pinche.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 短信内容
 * 
 */
public class SmsContent implements Serializable {
    public int operType = 0;

    public String mobiles;

    public String content;
    
    public Map placeholderMap;
}
