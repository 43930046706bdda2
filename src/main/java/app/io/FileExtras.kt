/*
 * Declares an empty open class extending ResourceBase, adding no members.
 */
package app.io

open class FileExtras: ResourceBase() {

}
