/*
 * Empty interface that AbstractCommand implements; it declares no members.
 */
package com.android.HandySmartTv.commands;

public interface CommandsConstants {

}
