/*
 * Declares the attribute setter and lifecycle callbacks that a text component implements.
 */
package com.telsazo.viewer.action_component;

public interface ActionTextGroup{
    public void addAttribute(String name, String value);
    public void onReady();
    public void onSelect();
    public void onFinish();
    public void onDestroy();
}
