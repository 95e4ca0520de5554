"""Stand-in for the app's sync server, which can't be had here: see README.
Keeps the items of a POST with the given credentials in FILE, a JSON line each; else answers 401."""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

port, user, password, path = sys.argv[1:5]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if (body.get("user"), body.get("password")) != (user, password):
            return self.send_error(401)
        with open(path, "a") as f:
            f.writelines(json.dumps(item) + "\n" for item in body["items"])
        self.send_response(200)
        self.end_headers()


server = HTTPServer(("127.0.0.1", int(port)), Handler)
print(server.server_port, flush=True)
server.serve_forever()
