package json

/** A JSON value kept unparsed, as its raw text. */
class RawJsonData(val raw: String?)
