#!/usr/bin/env python3
"""Stand-in for the company's back end, which can't be had here: a small working server of the API
that the app calls (see README). It loads drivers and orders from data.json, with delivery days
given relative to the day it starts, checks login tokens and issues user tokens, answers each driver
with their own orders only, applies every update it receives, and keeps and prints every position.
Python's standard library only: python3 stubs/server.py [--port 8000]
"""
import argparse, datetime, json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
TODAY = datetime.date.today()
ORDERS = {}
for order in DATA["orders"]:
    order = dict(order)
    day = TODAY + datetime.timedelta(days=order.pop("delivery_day"))
    order["delivery_at"] = f"{day} {order.pop('delivery_time')}"
    for step in ("started_at", "arrived_at", "executed_at", "payed_at", "finished_at"):
        if order[step]:  # a step done is given as a time on the delivery day
            order[step] = f"{day} {order[step]}"
    ORDERS[order["id"]] = order
SESSIONS = {}   # user token -> driver id
POSITIONS = []  # every position received, with the driver's id
UPDATABLE = ("order_status_id", "started_at", "arrived_at", "executed_at", "is_payed", "payed_at", "finished_at")


def lookup(kind, key):
    return next(item for item in DATA[kind] if item["id"] == key)


def as_json(order):
    """An order with the objects the app reads, each following its id."""
    out = dict(order)
    out["activity"] = lookup("activities", order["activity_type_id"])
    out["status"] = lookup("statuses", order["order_status_id"])
    out["payment_method"] = lookup("payment_methods", order["payment_method_id"])
    for kind, name in (("customers", "customer"), ("vehicles", "vehicle"), ("tows", "tow"), ("containers", "container"), ("drivers", "driver")):
        out[name] = {k: v for k, v in lookup(kind, order[name + "_id"]).items() if k != "login_token"}
    return out


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def driver(self):
        auth = self.headers.get("Authorization", "")
        return SESSIONS.get(auth[7:]) if auth.startswith("Bearer ") else None

    def handle_api(self, method):
        path = self.path.split("?")[0]
        if not path.startswith("/api/"):
            return self.answer(404, {"message": "not found"})
        path = path[5:]
        if (method, path) == ("POST", "auth/login/token"):
            token = self.body().get("token")
            driver = next((d for d in DATA["drivers"] if d["login_token"] == token), None)
            if driver is None:
                return self.answer(200, {"success": False})
            user_token = secrets.token_hex(16)
            SESSIONS[user_token] = driver["id"]
            return self.answer(200, {"success": True, "token": user_token,
                                     "user": {"driver": {k: driver[k] for k in ("id", "name", "surname")}}})
        driver_id = self.driver()
        if driver_id is None:
            return self.answer(401, {"message": "Unauthenticated."})
        mine = sorted((o for o in ORDERS.values() if o["driver_id"] == driver_id), key=lambda o: o["delivery_at"])
        if (method, path) == ("GET", "orders/list"):
            return self.answer(200, {"data": [as_json(o) for o in mine]})
        if (method, path) == ("GET", "orders/today_list"):
            return self.answer(200, {"data": [as_json(o) for o in mine if o["delivery_at"].startswith(str(TODAY))]})
        if (method, path) == ("POST", "driver-positions/store"):
            position = dict(self.body(), driver_id=driver_id)
            POSITIONS.append(position)
            print("position", json.dumps(position), flush=True)
            return self.answer(200, {"success": True})
        kind, _, order_id = path.rpartition("/")
        order = next((o for o in mine if str(o["id"]) == order_id), None)
        if order is None or (method, kind) not in (("GET", "orders/show"), ("PUT", "orders/update")):
            return self.answer(404, {"message": "not found"})
        if method == "PUT":
            changes = {k: v for k, v in self.body().items() if k in UPDATABLE}
            order.update(changes)
            print("update", order["id"], json.dumps(changes), flush=True)
            return self.answer(200, {"success": True})
        return self.answer(200, {"data": [as_json(order)]})

    def do_GET(self):
        self.handle_api("GET")

    def do_POST(self):
        self.handle_api("POST")

    def do_PUT(self):
        self.handle_api("PUT")


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8000)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"server stand-in on http://127.0.0.1:{port}/api/ (today is {TODAY})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)
