/*
 * Declares no members of its own and only extends FrameBase.
 */
package LanreNia;

interface FrameListener extends FrameBase {

}
