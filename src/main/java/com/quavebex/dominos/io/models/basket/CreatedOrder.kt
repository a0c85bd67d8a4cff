/*
 * Order-creation reply carrying only the BaseResponse flags.
 */
package com.quavebex.dominos.io.models.basket

class CreatedOrder : BasketResponse()
