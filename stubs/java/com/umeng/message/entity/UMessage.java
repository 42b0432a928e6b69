package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage (push is a service that is not rebuilt here): one
 * pushed message, its title and text and the key/value extras the sender attached.
 */
public class UMessage {

    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
