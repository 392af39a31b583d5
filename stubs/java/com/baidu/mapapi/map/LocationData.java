/*
 * Stand-in for the Baidu map SDK's LocationData, the record a map's my-location layer draws
 * from. The app only makes one; no map is drawn here.
 */
package com.baidu.mapapi.map;

public class LocationData {
}
