package com.torbedor.iReader.online;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Runs a command of the pages' script protocol ({"Action": ..., "Data": {...}}) outside a page,
 * from the shelf.
 */
public class JavascriptAction {

    public void do_command(String command) {
        PluginRely.invokeJavascriptActionDoCommend(command, true);
    }
}
