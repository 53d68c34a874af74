// Stand-in for NeoForge 21.1's (FML) IModBusEvent marker (the host cannot be had here).
package net.neoforged.fml.event;

public interface IModBusEvent {}
