package com.ralmedex.models;

/**
 * Payload of a pledge update; the app reads nothing from it.
 */
public class ResponsePledgeUpdate {
}
