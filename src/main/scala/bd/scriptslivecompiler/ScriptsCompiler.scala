/*
 * Actor that takes directory and sources compilation requests and gives each one to a new child
 * worker actor. The worker gets the original sender as its response listener, so the reply comes
 * from the worker and not from this actor. Before starting the worker, the actor logs the request
 * and, if a listener is given, sends it a progress notification. Child names join the worker
 * class's simple name to a number from one of two counters held in the companion object, one
 * counter for each request kind.
 */
package bd.scriptslivecompiler

import akka.actor.Actor
import akka.actor.ActorLogging
import akka.actor.ActorRef
import akka.actor.Props
import java.util.concurrent.atomic.AtomicLong
import bd.scalalivecompiler.api.message.ProgressNotification
import bd.scriptslivecompiler.api.message._

object ScriptsCompiler {

  /**
   * Held in the object, so every ScriptsCompiler in the JVM draws from it, giving names such as
   * ScriptsDirectoryCompilationWorker-0, then -1.
   */
  val directoryCompilation = new WorkerNumerator

  val sourcesCompilation = new WorkerNumerator

}

class ScriptsCompiler(
                       config: ScriptsCompilerConfig,
                       scalaCompiler: ActorRef,
                       scriptToScalaClassTransformer: ActorRef,
                       filesystemOperationsForReading: ActorRef
                     )
  extends Actor
    with ActorLogging {

  import ScriptsCompiler._

  override def receive: Actor.Receive = {
    case directory: CompileDirectory =>
      // sender is read here while this message is being handled, because the Props creator runs
      // later, when sender() may refer to another message.
      compileDirectory(directory, sender)

    case sources: CompileSources =>
      compileSources(sources, sender)

    // Other messages get no reply, so an ask that sends one waits until its own timeout.
    case other =>
      log.warning(s"Unhandled $other send by ${sender()}")
  }

  protected def compileDirectory(
                                  compileDirectory: CompileDirectory,
                                  responseListener: ActorRef
                                ): Unit = {
    log.debug(
      s"received directory compilation request"
    )
    sendProgressNotification(
      compileDirectory.progressListener,
      s"received directory compilation request"
    )

    val props = Props(
      new ScriptsDirectoryCompilationWorker(
        config,
        scalaCompiler,
        scriptToScalaClassTransformer,
        filesystemOperationsForReading,
        compileDirectory,
        responseListener
      )
    )

    // actorOf throws if a sibling already has the name, so each name carries a fresh counter
    // value.
    context.actorOf(
      props,
      classOf[ScriptsDirectoryCompilationWorker].getSimpleName +
        "-" + directoryCompilation.getNextWorkerNumber
    )
  }

  protected def compileSources(
                                compileSources: CompileSources,
                                responseListener: ActorRef
                              ): Unit = {
    log.debug(
      s"received sources compilation request"
    )
    sendProgressNotification(
      compileSources.progressListener,
      s"received sources compilation request"
    )

    val props = Props(
      new ScriptsSourcesCompilationWorker(
        config,
        scalaCompiler,
        scriptToScalaClassTransformer,
        compileSources,
        responseListener
      )
    )

    context.actorOf(
      props,
      classOf[ScriptsSourcesCompilationWorker].getSimpleName +
        "-" + sourcesCompilation.getNextWorkerNumber
    )
  }

  protected def sendProgressNotification(
                                          progressListener: Option[ActorRef],
                                          progressDescription: String
                                        ): Unit = {
    // With None nothing is sent; map is used only for the send.
    progressListener.map(
      _ ! new ProgressNotification(
        moduleName = config.scriptsCompilerProgressConfig.moduleName,
        stateName = config.scriptsCompilerProgressConfig.stateName,
        progressDescription = progressDescription
      )
    )
  }

}

class WorkerNumerator {

  /**
   * getAndIncrement is atomic, so callers on different threads always get distinct numbers.
   */
  protected var workerNumber = new AtomicLong(0)

  def getNextWorkerNumber: Long = {
    // Returns the value before it is incremented: the first call gives 0 and the second gives 1.
    workerNumber.getAndIncrement()
  }

}
