// Stand-in for the stage's system actors: the stage controller.
module com.calnolio.actor_stage {
    requires transitive com.calnolio.actor;
    exports com.calnolio.actor.systemactors.stage;
}
