/*
 * Empty argument type with no base class and no fields.
 */
package com.quavebex.dominos.io.repositories.mypos

class MyPosRequestArgs
