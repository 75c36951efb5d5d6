/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.selnelor.dv.Event;

public class DvDisconnectionEvent {
}
