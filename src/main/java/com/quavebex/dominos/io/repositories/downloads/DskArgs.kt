package com.quavebex.dominos.io.repositories.downloads

class DskArgs
