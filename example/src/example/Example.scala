/*
 * Wires a scripts compiler actor to a Scala compiler, the script transformer below and filesystem
 * operations, then wraps it in the non-blocking and then the blocking facade. It compiles the
 * directory's scripts, asking for one class per file whose name ends with the extension. Each
 * compiled class is built with its no-argument constructor, called as a function, and its value is
 * printed. Any failure along the way becomes exit code 1. Shutdown runs in a fixed order: close
 * the compiler, terminate the actor system, then exit with the code.
 */
package example

import java.nio.file.{Files, Paths}

import akka.actor.{Actor, ActorSystem, Props}
import bd.filesystemoperations.FilesystemOperations
import bd.scalalivecompiler.ScalaCompiler
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scalalivecompiler.api.{ProgressListener, ProgressListenerActor}
import bd.scriptslivecompiler.api.message.{CompileDirectory, TransformScriptSourceToScalaSourceClass, TransformScriptSourceToScalaSourceClassResult}
import bd.scriptslivecompiler.{BlockingScriptsCompiler, NonBlockingScriptsCompiler, ScriptsCompiler, ScriptsLiveCompilerConfig}
import com.typesafe.config.ConfigFactory

import scala.collection.JavaConverters._
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

/**
 * The caller's transformer: a script's text becomes the body of a function class named after its
 * file.
 */
class ScriptTransformer extends Actor {
  /**
   * Always answers Success, and the script's last expression becomes apply's result. Example:
   * Answer.scr holding 6 * 7 gives class Answer whose apply returns 42. With no package, the bare
   * file name is also the name to load.
   */
  override def receive: Receive = {
    case t: TransformScriptSourceToScalaSourceClass =>
      sender ! new TransformScriptSourceToScalaSourceClassResult(
        Success(s"class ${t.fileNameWithoutExtension} extends (() => Any) { def apply(): Any = {\n${t.scriptSource}\n} }"), t)
  }
}

/**
 * Compiles the scripts of a directory and prints each script's value.
 * Arguments: the directory, the scripts' file extension.
 */
object Example {

  def main(args: Array[String]): Unit = {
    // Throws MatchError unless exactly two arguments are given.
    val Array(directory, extension) = args
    val system = ActorSystem("Example")
    val config = ScriptsLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scriptsCompilerConfig
    val scriptsCompiler = system.actorOf(Props(new ScriptsCompiler(
      config,
      system.actorOf(Props(new ScalaCompiler(config.scalaCompilerConfig))),
      system.actorOf(Props[ScriptTransformer]()),
      system.actorOf(Props[FilesystemOperations]()))))
    val compiler = new BlockingScriptsCompiler(new NonBlockingScriptsCompiler(scriptsCompiler, config.defaultCompilationTimeoutInMilliseconds))
    val progressListener = ProgressListenerActor(new ProgressListener {
      override def progressNotification(progressNotification: ProgressNotification): Unit = println(progressNotification.niceMessage)
    }, system)

    // The Try catches errors from walking the directory and compilation failures alike.
    val exitCode = Try {
      val fileNames = Files.walk(Paths.get(directory)).iterator.asScala.map(_.getFileName.toString).filter(_.endsWith(extension)).toList
      // Drops the text from the last dot on, so Answer.scr becomes Answer, the class name the
      // transformer writes; a file in a subdirectory still maps to its bare name.
      val classNames = fileNames.map(fileName => fileName.substring(0, fileName.lastIndexOf(".")))
      compiler.compile(new CompileDirectory(directory, extension, classNames, progressListener = Some(progressListener)))
    } match {
      case Success(compiledClasses) =>
        for (compiledClass <- compiledClasses.classes)
          println(s"${compiledClass.getName} = ${compiledClass.newInstance.asInstanceOf[() => Any].apply()}")
        0
      case Failure(e) =>
        println(s"Compilation failed: ${e.getMessage}")
        1
    }

    compiler.close()
    Await.ready(system.terminate(), 30.seconds)
    sys.exit(exitCode)
  }

}
