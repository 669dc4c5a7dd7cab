/*
 * Message types for writing bytes to one file, with flags for creating directories, creating the
 * file and appending.
 */
package bd.filesystemoperations.api.message

case class WriteFile(
                      filePath:String,
                      content:Array[Byte],
                      createDirectories:Boolean,
                      createFileIfNotExists:Boolean,
                      append:Boolean)

/**
 * Returns the original request alongside an optional Throwable.
 */
case class WriteFileResult(result:Option[Throwable],request:WriteFile)
