/*
 * Stand-in for the SmartFoxServer 2X client's IRequest (not the real library): what SmartFox.send
 * takes.
 */
package sfs2x.client.requests;

public interface IRequest {
}
