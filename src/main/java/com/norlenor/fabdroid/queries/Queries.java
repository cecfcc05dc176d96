package com.norlenor.fabdroid.queries;

/**
 * Base of the query classes. QueriesModifyObject keeps its own listener, context and status code.
 */
public class Queries {
}
