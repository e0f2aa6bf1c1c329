package ru.evdano.sort;

/**
 * Marker shared by MainActivity and DBFragment. It declares no constants.
 */
public interface IDBFragmentConstants {
}
