/*
 * Declares an empty open class that others can extend.
 */
package app.io

open class FileBase {

}
