/*
 * Field-less TrackerRequest; its type alone marks an active-orders request.
 */
package com.quavebex.dominos.io.repositories.tracker

class ActiveOrdersRequest : TrackerRequest()
