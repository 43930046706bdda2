package app.io

/**
 * Empty open base class that FileExtras extends.
 */
open class ResourceBase {

}
