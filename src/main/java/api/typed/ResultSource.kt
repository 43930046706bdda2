/*
 * Joins the ErrorViews and Cancellable contracts for one result type.
 */
package api.typed

import app.facade.Cancellable

interface ResultSource<R> : ErrorViews<R>, Cancellable<R> {
}
