/*
 * A progress update about a module and its state, rendered through a format pattern.
 */
package bd.scalalivecompiler.api.message

class ProgressNotification(
  val moduleName: String,
  val stateName: String,
  val progressDescription: String
) {

  /**
   * For example, this gives "parser (running): 2 files".
   */
  def niceMessage: String = niceMessage("%s (%s): %s")

  /**
   * The pattern fills moduleName, stateName and progressDescription in that order.
   */
  def niceMessage(pattern: String): String =
    pattern.format(
      moduleName,
      stateName,
      progressDescription
    )
}
