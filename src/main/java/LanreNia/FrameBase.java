package LanreNia;

/**
 * The base type of frame listeners; it declares no members.
 */
interface FrameBase {
}
