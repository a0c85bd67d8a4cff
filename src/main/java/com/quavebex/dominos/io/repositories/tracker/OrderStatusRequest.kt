/*
 * Field-less TrackerRequest; its type alone marks an order-status request.
 */
package com.quavebex.dominos.io.repositories.tracker

class OrderStatusRequest : TrackerRequest()
