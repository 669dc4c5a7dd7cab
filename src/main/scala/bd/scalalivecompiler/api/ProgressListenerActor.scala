/*
 * Bridges actor messaging to a plain ProgressListener: the actor passes each ProgressNotification
 * it receives to the listener, and the companion spawns such actors.
 */
package bd.scalalivecompiler.api

import java.util.concurrent.atomic.AtomicLong

import akka.actor.{Actor, ActorRef, ActorSystem, Props}
import bd.scalalivecompiler.api.message.ProgressNotification

class ProgressListenerActor(val progressListener: ProgressListener) extends Actor {

  override def receive: Receive = {
    case progressNotification : ProgressNotification => progressListener.progressNotification(progressNotification)
    // other messages are silently ignored
    case _ =>
  }

}

object ProgressListenerActor {

  /**
   * Shared counter that gives each created actor its own name, such as ProgressListenerActor-0 and
   * then ProgressListenerActor-1, because Akka rejects duplicate sibling names.
   */
  val counter = new AtomicLong(0l)

  def apply(progressListener: ProgressListener, actorSystem: ActorSystem): ActorRef = {
    val props = Props.apply(new ProgressListenerActor(progressListener))
    actorSystem.actorOf(props, classOf[ProgressListenerActor].getSimpleName + "-" + counter.getAndIncrement())
  }

}
