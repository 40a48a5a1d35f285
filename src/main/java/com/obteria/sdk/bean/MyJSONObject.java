/*
 * A JSONObject subtype that adds nothing; HttpUtils_2 takes it as the request body.
 */
package com.obteria.sdk.bean;

import org.json.JSONObject;

public class MyJSONObject extends JSONObject {
}
