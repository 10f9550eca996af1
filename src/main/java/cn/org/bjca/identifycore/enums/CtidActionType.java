/*
 * Liveness action types, whose names become the liveness channel.
 */
package cn.org.bjca.identifycore.enums;

public enum CtidActionType {
    KS, KSMOVE
}
