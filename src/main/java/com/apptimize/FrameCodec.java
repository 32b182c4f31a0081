/*
 * Encodes outgoing frames and decodes incoming ones for a WebSocket connection owned by client.
 * frame builds one complete masked frame. readFrames loops over the stream, answers close and ping
 * itself through client.sendRaw, joins fragmented messages and hands whole text or binary messages
 * to the listener. It returns only after a close frame or an I/O failure.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** Builds and reads the socket's frames (RFC 6455): masked client frames out, text, binary, close and ping in. */
class FrameCodec {
    private static final int TEXT = 1, BINARY = 2, CLOSE = 8, PING = 9, PONG = 10;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final WebSocketClient client;

    FrameCodec(WebSocketClient client) {
        this.client = client;
    }

    byte[] encode(byte[] payload) {
        return frame(TEXT, payload);
    }

    static byte[] frame(int opcode, byte[] payload) {
        // 14 is the largest header: two fixed bytes, eight extended-length bytes and four mask
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 14);
        // 0x80 sets FIN, so every frame sent is a whole message, never a fragment.
        out.write(0x80 | opcode);
        int len = payload.length;
        if (len < 126) {
            out.write(0x80 | len);
        } else if (len <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(len >>> 8);
            out.write(len);
        } else {
            out.write(0x80 | 127);
            // Larger lengths take eight big-endian bytes, high byte first.
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) len >>> shift));
            }
        }
        byte[] mask = new byte[4];
        // A fresh random mask for every frame; each payload byte is XORed with mask[i & 3],
        // cycling through its four bytes.
        RANDOM.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < len; i++) {
            out.write(payload[i] ^ mask[i & 3]);
        }
        return out.toByteArray();
    }

    // Reads frames until the server closes; an I/O failure goes to the listener.
    void readFrames(SocketReader in) {
        ConnectionListener listener = client.getListener();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageType = 0;
        try {
            while (true) {
                int b0 = in.read();
                if (b0 < 0) {
                    throw new EOFException();
                }
                int b1 = in.read();
                if (b1 < 0) {
                    throw new EOFException();
                }
                int opcode = b0 & 0x0F;
                // The low seven bits hold either the length or a marker: 126 or 127 means a 2- or
                // 8-byte length follows.
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = toLong(in.readFully(2));
                } else if (len == 127) {
                    len = toLong(in.readFully(8));
                }
                // With the mask bit set, the payload must be unmasked with the next four bytes.
                byte[] mask = (b1 & 0x80) != 0 ? in.readFully(4) : null;
                byte[] payload = in.readFully((int) len);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i & 3];
                    }
                }
                if (opcode == CLOSE) {
                    int code = payload.length >= 2 ? (int) toLong(new byte[] {payload[0], payload[1]}) : 0;
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : null;
                    // The close frame is echoed with the same payload before the listener gets the
                    // code and reason; an empty payload gives code 0 and reason null.
                    client.sendRaw(frame(CLOSE, payload));
                    listener.onError(code, reason);
                    return;
                } else if (opcode == PING) {
                    client.sendRaw(frame(PONG, payload));
                } else if (opcode == TEXT || opcode == BINARY || opcode == 0) {
                    // Opcode 0 continues the current message; any other data opcode starts a new
                    // one and clears the buffer.
                    if (opcode != 0) {
                        messageType = opcode;
                        message.reset();
                    }
                    message.write(payload, 0, payload.length);
                    // With FIN set, the buffered fragments form the whole message, typed by the
                    // opcode of its first frame.
                    if ((b0 & 0x80) != 0) {
                        if (messageType == TEXT) {
                            listener.onText(new String(message.toByteArray(), StandardCharsets.UTF_8));
                        } else {
                            listener.onBytes(message.toByteArray());
                        }
                    }
                }
            }
        } catch (IOException e) {
            listener.onFailure(e);
        }
    }

    private static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Big-endian: bytes 0x01, 0x2C give 300.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
