/*
 * Each request takes a fresh number from the shared counter, and a version folder under the work
 * directory is named after it. Inline sources are written into that folder first, while directory
 * requests read their .scala files in place. Either list goes to a new in-process compiler that
 * writes classes to memory, and the named classes are loaded from there. The outcome is wrapped in
 * a Try, the version folder may be deleted, and progress notifications go out before and after.
 */
package bd.scalalivecompiler

import java.nio.file.{Path, Paths}
import java.util.concurrent.atomic.AtomicLong

import akka.actor.{Actor, ActorLogging, ActorRef}
import bd.filesystemoperations.{DeleteDirectoryOperation, ListOperation, WriteFileOperation}
import bd.scalalivecompiler.api.CompiledClasses
import bd.scalalivecompiler.api.message._

import scala.reflect.internal.util.{AbstractFileClassLoader, Position}
import scala.reflect.io.VirtualDirectory
import scala.tools.nsc.reporters.StoreReporter
import scala.tools.nsc.{Global, Settings}
import scala.util.{Failure, Success, Try}

/**
 * The code version counter lives in the companion, so versions grow across every instance in the
 * JVM: 0, 1, 2 and so on.
 */
object ScalaCompiler {

  /**
   * getAndIncrement is atomic, so concurrent compiler actors never get the same version number.
   */
  val codeVersion = new AtomicLong(0)

}

/**
 * Compiles each request on the running JVM's classpath and answers it exactly once, with the loaded
 * classes or the failure.
 */
class ScalaCompiler(config: ScalaCompilerConfig) extends Actor with ActorLogging {

  import ScalaCompiler._

  override def receive: Receive = {
    case sources: CompileSources =>
      sender ! CompileSourcesResult(compile(sources, writeSources(sources, _)), sources)

    case directory: CompileDirectory =>
      // The version folder is never written for directory requests, which the later delete with
      // skipIfNotExists tolerates.
      sender ! new CompileDirectoryResult(compile(directory, _ => listSources(directory)), directory)

    // No reply is sent, so an asker waits until its timeout.
    case other =>
      log.warning(s"Unhandled $other send by ${sender()}")
  }

  protected def writeSources(compileSources: CompileSources, versionDirectory: Path): Seq[String] =
    compileSources.sources.map { classSource =>
      // For example, filePath p/Greeter.scala under version 7 becomes
      // <workDirectory>/7/p/Greeter.scala; parent folders are created and an existing file is
      // overwritten.
      val filePath = versionDirectory.resolve(classSource.filePath)
      WriteFileOperation.writeFile(log, filePath, classSource.source.getBytes("UTF-8"),
        createDirectories = true, createFileIfNotExists = true, append = false)
      filePath.toString
    }

  protected def listSources(compileDirectory: CompileDirectory): Seq[String] =
    // ._1 holds the files; the search recurses, and only .scala files remain, so notes.txt is
    // skipped.
    ListOperation.list(log, Paths.get(compileDirectory.directoryWithSources), listRecursively = true)._1.filter(_.endsWith(".scala"))

  /**
   * sourceFiles gets this version's folder under the work directory and gives the files to compile.
   */
  protected def compile(request: CompilationRequest, sourceFiles: Path => Seq[String]): Try[CompiledClasses] = {
    val codeVersionNumber = codeVersion.getAndIncrement()
    val versionDirectory = Paths.get(config.workDirectory, codeVersionNumber.toString)
    log.debug(s"compiling code version $codeVersionNumber")
    sendProgressNotification(request.progressListener, s"compiling code version $codeVersionNumber")

    // Writing or listing, compiling and loadClass all fail into this Try; a requested name the
    // sources don't define yields ClassNotFoundException.
    val result = Try {
      val classLoader = compileFiles(sourceFiles(versionDirectory))
      CompiledClasses(request.nameOfClassesToCreate.map(classLoader.loadClass), codeVersionNumber)
    }
    // The request's flag wins over the config, and deletion errors are swallowed so the compile
    // result is still sent.
    if (request.cleanWorkDirectoryAfterCompilation.getOrElse(config.cleanWorkDirectoryAfterCompilation)) {
      Try(DeleteDirectoryOperation.deleteDirectory(log, versionDirectory, deleteAllSubdirectories = true, skipIfNotExists = true))
    }

    val progressDescription = result match {
      case Success(_) => "compilation success, sending back result"
      case Failure(t) => s"compilation failure (${t.getMessage}), sending back result"
    }
    log.debug(progressDescription)
    sendProgressNotification(request.progressListener, progressDescription)
    result
  }

  /**
   * The classes stay in memory, so loading them never needs the work directory.
   */
  protected def compileFiles(files: Seq[String]): ClassLoader = {
    val settings = new Settings()
    settings.usejavacp.value = true
    val outputDirectory = new VirtualDirectory("(memory)", None)
    settings.outputDirs.setSingleOutput(outputDirectory)
    val reporter = new StoreReporter(settings)
    // A new Global per call keeps no compiler state between versions.
    val global = new Global(settings, reporter)
    new global.Run().compile(files.toList)
    if (reporter.hasErrors) {
      // Each error carries the full file path and line, e.g. .../Bad.scala:2: type mismatch.
      val errors = reporter.infos.filter(_.severity == reporter.ERROR).map(info => Position.formatMessage(info.pos, info.msg, shortenFile = false))
      throw new Exception(s"Compilation failed:\n${errors.mkString("\n")}")
    }
    // Each call gets its own loader, so same-named classes from different versions can coexist.
    new AbstractFileClassLoader(outputDirectory, getClass.getClassLoader)
  }

  /**
   * Without a listener nothing is sent.
   */
  protected def sendProgressNotification(progressListener: Option[ActorRef], progressDescription: String): Unit =
    progressListener.foreach(
      _ ! new ProgressNotification(
        moduleName = config.scalaCompilerProgressConfig.moduleName,
        stateName = config.scalaCompilerProgressConfig.stateName,
        progressDescription = progressDescription
      )
    )

}
