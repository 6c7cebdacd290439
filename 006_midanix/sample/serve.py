# Serves this folder on 127.0.0.1 as the REST service of the demo tables: GET answers the file at
# the path; POST answers 201 with the JSON it got and a new "id"; PUT answers 200 with the JSON it
# got; DELETE answers 200. Usage: python3 serve.py [port]   (default 8765)
import http.server
import json
import sys


class Handler(http.server.SimpleHTTPRequestHandler):
    next_id = 4

    def received(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or "{}")

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.received()
        body["id"] = Handler.next_id
        Handler.next_id += 1
        self.answer(201, body)

    def do_PUT(self):
        self.answer(200, self.received())

    def do_DELETE(self):
        self.answer(200, {})


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
