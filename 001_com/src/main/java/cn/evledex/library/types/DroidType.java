package cn.evledex.library.types;

/**
 * Marks a parsed server reply.
 */
public interface DroidType {
}
