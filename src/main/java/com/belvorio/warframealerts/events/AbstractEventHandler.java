/*
 * Empty base class that implementers of EventHandler can extend.
 */
package com.belvorio.warframealerts.events;

public abstract class AbstractEventHandler implements EventHandler {
}
