/*
 * Field-less argument type; its class alone identifies the banners load.
 */
package com.quavebex.dominos.io.repositories.banners

class BannersArgs
