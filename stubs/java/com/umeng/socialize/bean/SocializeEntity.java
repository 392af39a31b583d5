/*
 * Stand-in for the umeng social SDK's SocializeEntity: the share record a share listener is handed
 * on completion. The app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
