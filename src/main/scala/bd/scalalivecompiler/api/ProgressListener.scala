/*
 * Callback invoked with each ProgressNotification, leaving its handling to implementations.
 */
package bd.scalalivecompiler.api

import bd.scalalivecompiler.api.message.ProgressNotification

trait ProgressListener {
  def progressNotification(progressNotification: ProgressNotification): Unit
}
