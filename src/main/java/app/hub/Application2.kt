package app.hub

typealias Application2 = Application
