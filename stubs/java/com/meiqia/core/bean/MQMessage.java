// Stand-in for the Meiqia chat SDK (service not rebuilt): a chat message; the stand-in has none.
package com.meiqia.core.bean;

public class MQMessage {
}
