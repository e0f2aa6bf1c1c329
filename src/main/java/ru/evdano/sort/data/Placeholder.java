package ru.evdano.sort.data;

/**
 * Has no fields or methods, so it carries no state.
 */
public final class Placeholder {
}
