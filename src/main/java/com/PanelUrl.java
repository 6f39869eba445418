/*
 * Holds the panel's base URL, which Logout reads; App sets it from the panel_url setting at the
 * app's start.
 */
package com;

public final class PanelUrl {

    public static String _panelUrl = "";

    private PanelUrl() {}
}
