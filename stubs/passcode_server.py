#!/usr/bin/env python3
"""Stand-in for the tour backend's validate-passcode endpoint, to try the passcode check on this machine.

    python3 stubs/passcode_server.py PORT APP_KEY:PASSCODE [APP_KEY:PASSCODE ...]

It listens on 127.0.0.1:PORT, reads the multipart fields login_flag, app_key and password posted to
<any path>/validate-passcode, and answers in the JSON that AuthResponse reads: status 200 when the app key
and passcode are one of the given pairs, else status 401 with a message.
"""
import email.parser
import email.policy
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

PAIRS = {tuple(pair.split(":", 1)) for pair in sys.argv[2:]}


class PasscodeHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if not self.path.endswith("/validate-passcode"):
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers["Content-Length"]))
        form = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        fields = {part.get_param("name", header="content-disposition"): part.get_payload(decode=True).decode()
                  for part in form.iter_parts()}
        self.log_message("login_flag=%s app_key=%s", fields.get("login_flag"), fields.get("app_key"))
        if (fields.get("app_key"), fields.get("password")) in PAIRS:
            reply = {"status": 200, "message": "passcode accepted"}
        else:
            reply = {"status": 401, "message": "wrong app key or passcode"}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(("127.0.0.1", int(sys.argv[1])), PasscodeHandler).serve_forever()
