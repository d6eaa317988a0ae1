// Stand-in for the Facebook SDK 3 GraphUser, not the real library.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getName();

    Map<String, Object> asMap();
}
