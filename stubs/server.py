#!/usr/bin/env python3
"""Stand-in for the BezDetVid REST API and its SSO sign-in service (not the real server).

Python 3 standard library only. Serves on 127.0.0.1, every path the desktop client's Api calls under
/api/, the media it plays under /media/, and a plain sign-in service: /sso/authorize approves at once,
/api/sso/oauth/token exchanges the code (PKCE S256 checked), /api/login/oidc signs that identity in.
Data comes from stubs/data.json; whatever is posted is kept in memory until the process ends.
Errors answer {"detail": code}.

    python3 stubs/server.py [port]        (default 8765)
"""
import base64
import copy
import datetime
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, "media")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

LOCK = threading.Lock()
USERS = {u["id"]: u for u in DATA["users"]}
KIDS = {}  # token -> (class, child)
for cls in DATA["classes"]:
    for ch in cls["children"]:
        KIDS[ch["token"]] = (cls, ch)
FAVORITES = {}  # user id -> [video id]
LIKES = {v["id"]: v.get("likes", 0) for v in DATA["videos"]}
REACTIONS = {}  # video id -> [emoji]
COMMENTS = {}  # video id -> [{id, author, text, status}]
REPORTS = []
PROGRESS = {}  # user id -> {course id: {lesson id: {score, total}}}
LAST_BEAT = {}  # user id -> time of the last heartbeat
SSO_CODES = {}  # code -> {challenge, nonce, subject}
SSO_TOKENS = {}  # id_token -> {subject, nonce}
MAX_GAP_MINUTES = 2  # a longer silence means the app was closed: only this much of it counts


class ApiError(Exception):
    def __init__(self, status, code):
        super().__init__(code)
        self.status, self.code = status, code


def account(user, with_token=False):
    out = {"id": user["id"], "username": user["username"], "role": user.get("role", "user"),
           "locale": user.get("locale"), "account_type": user.get("account_type"),
           "age_band": user.get("age_band"), "profile": user.get("profile")}
    if with_token:
        out["token"] = user["token"]
    return out


def kid_account(cls, child, with_token=False):
    out = {"id": "kid-" + child["id"], "username": child["name"], "role": "kid", "account_type": "kid",
           "locale": child.get("locale")}
    if with_token:
        out["token"] = child["token"]
    return out


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_LOG"):
            super().log_message(fmt, *args)

    # ----- plumbing -----------------------------------------------------------------------------

    def base(self):
        return "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address)

    def absolute(self, url):
        return self.base() + url if url and url.startswith("/") else url

    def lang(self):
        return "en" if (self.headers.get("Accept-Language") or "cs").lower().startswith("en") else "cs"

    def send(self, status, body=b"", ctype="application/json; charset=utf-8", headers=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        try:
            return json.loads(raw or b"{}")
        except ValueError:
            if "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
                return {k: v[0] for k, v in parse_qs(raw.decode("utf-8")).items()}
            raise ApiError(400, "invalid_request")

    def who(self):
        """The signed-in user or child for the bearer token, else None."""
        auth = self.headers.get("Authorization") or ""
        token = auth[7:] if auth.startswith("Bearer ") else None
        if not token:
            return None
        for u in USERS.values():
            if u["token"] == token:
                return u
        if token in KIDS:
            cls, child = KIDS[token]
            return child
        return None

    def need_user(self):
        u = self.who()
        if u is None:
            raise ApiError(401, "unauthorized")
        return u

    def video_json(self, v):
        out = {k: v[k] for k in ("id", "title", "description", "author", "license", "category", "age",
                                 "language", "translations") if k in v}
        out["thumbnailUrl"] = self.base() + "/media/" + v["thumbnail"]
        out["videoUrl"] = self.base() + "/media/clip.mp4"
        out["source_url"] = self.absolute(v.get("source_url"))
        out["likes"] = LIKES[v["id"]]
        if "subtitles" in v:
            out["subtitles"] = [dict(t, url=self.absolute(t["url"])) if t.get("url") else dict(t) for t in v["subtitles"]]
        return out

    def find_video(self, vid):
        for v in DATA["videos"]:
            if v["id"] == vid:
                return v
        raise ApiError(404, "not_found")

    def find_course(self, cid):
        for c in DATA["courses"]:
            if c["id"] == cid:
                return c
        raise ApiError(404, "not_found")

    # ----- dispatch -----------------------------------------------------------------------------

    def do_GET(self):
        self.route("GET")

    def do_HEAD(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PATCH(self):
        self.route("PATCH")

    def route(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            if path.startswith("/media/"):
                return self.media(path[len("/media/"):])
            if path == "/sso/authorize":
                return self.sso_authorize(query)
            if path == "/sso/profile":
                return self.send(200, "<h1>Profil</h1>".encode(), "text/html; charset=utf-8")
            if not path.startswith("/api/"):
                raise ApiError(404, "not_found")
            for pattern, m, handler in ROUTES:
                match = re.fullmatch(pattern, path[len("/api/"):])
                if match and m == method:
                    with LOCK:
                        result = handler(self, query, *match.groups())
                    if result is not None:
                        self.send_json(result)
                    return
            raise ApiError(404, "not_found")
        except ApiError as e:
            self.send_json({"detail": e.code}, e.status)

    def media(self, name):
        file = os.path.join(MEDIA, os.path.basename(name))
        if not os.path.isfile(file):
            raise ApiError(404, "not_found")
        with open(file, "rb") as f:
            data = f.read()
        ctype = {".mp4": "video/mp4", ".png": "image/png", ".vtt": "text/vtt; charset=utf-8",
                 ".html": "text/html; charset=utf-8"}.get(os.path.splitext(file)[1], "application/octet-stream")
        rng = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range") or "")
        if rng and (rng.group(1) or rng.group(2)):
            start = int(rng.group(1)) if rng.group(1) else len(data) - int(rng.group(2))
            end = int(rng.group(2)) if rng.group(1) and rng.group(2) else len(data) - 1
            end = min(end, len(data) - 1)
            if start > end:
                return self.send(416, b"", ctype, {"Content-Range": "bytes */%d" % len(data)})
            return self.send(206, data[start:end + 1], ctype,
                             {"Content-Range": "bytes %d-%d/%d" % (start, end, len(data)), "Accept-Ranges": "bytes"})
        self.send(200, data, ctype, {"Accept-Ranges": "bytes"})

    # ----- sign-in service ----------------------------------------------------------------------

    def sso_authorize(self, q):
        redirect, state, challenge = q.get("redirect_uri"), q.get("state"), q.get("code_challenge")
        if not redirect or not state or not challenge or q.get("code_challenge_method") != "S256":
            raise ApiError(400, "invalid_request")
        code = secrets.token_urlsafe(16)
        with LOCK:
            SSO_CODES[code] = {"challenge": challenge, "nonce": q.get("nonce"), "subject": "jana"}
        sep = "&" if "?" in redirect else "?"
        self.send(302, b"", "text/plain", {"Location": redirect + sep + urlencode({"code": code, "state": state})})


def sso_token(h, q):
    b = h.body()
    entry = SSO_CODES.pop(b.get("code") or "", None)
    verifier = (b.get("code_verifier") or "").encode()
    expected = base64.urlsafe_b64encode(hashlib.sha256(verifier).digest()).rstrip(b"=").decode()
    if b.get("grant_type") != "authorization_code" or entry is None or entry["challenge"] != expected:
        raise ApiError(400, "invalid_grant")
    id_token = "idt-" + secrets.token_urlsafe(16)
    SSO_TOKENS[id_token] = {"subject": entry["subject"], "nonce": entry["nonce"]}
    return {"token_type": "Bearer", "id_token": id_token, "access_token": "at-" + secrets.token_urlsafe(16),
            "refresh_token": "rt-" + secrets.token_urlsafe(16), "expires_in": 900}


def login_oidc(h, q):
    b = h.body()
    ident = SSO_TOKENS.get(b.get("id_token") or "")
    if ident is None or ident["nonce"] != b.get("nonce") or not b.get("access_token"):
        raise ApiError(401, "invalid_token")
    user = next(u for u in USERS.values() if u.get("sso_subject") == ident["subject"])
    out = account(user, with_token=True)
    if out["profile"] and out["profile"].get("edit_url", "").startswith("/"):
        out["profile"] = dict(out["profile"], edit_url=h.absolute(out["profile"]["edit_url"]))
    return out


# ----- API --------------------------------------------------------------------------------------

def login(h, q):
    b = h.body()
    name, password = (b.get("username") or "").strip(), b.get("password") or ""
    for u in USERS.values():
        if u["username"] == name and u.get("password") and u["password"] == password:
            return account(u, with_token=True)
    raise ApiError(401, "invalid_credentials")


def me(h, q):
    u = h.need_user()
    if u.get("id") in USERS:
        return account(u)
    cls, child = KIDS[u["token"]]
    return kid_account(cls, child)


def patch_me(h, q):
    u = h.need_user()
    locale = h.body().get("locale")
    if not isinstance(locale, str) or not locale:
        raise ApiError(400, "invalid_request")
    u["locale"] = locale
    return me(h, q)


def heartbeat(h, q):
    u = h.need_user()
    key = u["id"]
    now = time.time()
    if key in LAST_BEAT:
        u["used_minutes"] = u.get("used_minutes", 0) + min((now - LAST_BEAT[key]) / 60, MAX_GAP_MINUTES)
    LAST_BEAT[key] = now
    limit = u.get("limit_minutes")
    if not limit:
        return {"restriction": None}
    used = int(u.get("used_minutes", 0))
    locked = used >= limit
    out = {"locked": locked, "usedMinutes": used, "limitMinutes": limit}
    if locked:
        tomorrow = datetime.datetime.combine(datetime.date.today() + datetime.timedelta(days=1), datetime.time())
        out.update(reason="daily_limit", until=tomorrow.isoformat(timespec="minutes"),
                   message="Today's screen time is used up. See you tomorrow!" if h.lang() == "en"
                   else "Dnešní čas u obrazovky je vyčerpán. Uvidíme se zítra!")
    return {"restriction": out}


def kids_class(h, q):
    code = (q.get("code") or "").strip().upper()
    if not code:
        raise ApiError(400, "class_code_required")
    for cls in DATA["classes"]:
        if cls["code"] == code:
            return {"groupName": cls["groupName"], "children": [
                {"id": c["id"], "name": c["name"], "avatar": c.get("avatar"), "pictureCount": len(c["pictures"])}
                for c in cls["children"]]}
    raise ApiError(404, "class_not_found")


def login_picture(h, q):
    b = h.body()
    code = (b.get("code") or "").strip().upper()
    cls = next((c for c in DATA["classes"] if c["code"] == code), None)
    if cls is None:
        raise ApiError(404, "class_not_found")
    child = next((c for c in cls["children"] if c["id"] == b.get("childId")), None)
    if child is None:
        raise ApiError(404, "child_not_found")
    if b.get("pictures") != child["pictures"]:
        raise ApiError(401, "wrong_pictures")
    return kid_account(cls, child, with_token=True)


def videos(h, q):
    return [h.video_json(v) for v in DATA["videos"]]


def favorites(h, q, username):
    u = h.need_user()
    if u.get("username", u.get("name")) != username:
        raise ApiError(403, "forbidden")
    ids = FAVORITES.get(u["id"], [])
    return [h.video_json(v) for v in DATA["videos"] if v["id"] in ids]


def add_favorite(h, q):
    u = h.need_user()
    vid = h.body().get("video_id")
    h.find_video(vid)
    ids = FAVORITES.setdefault(u["id"], [])
    if vid not in ids:
        ids.append(vid)
    return {"ok": True}


def like(h, q, vid):
    h.find_video(vid)
    LIKES[vid] += 1
    return {"likes": LIKES[vid]}


def reactions(h, q, vid):
    h.find_video(vid)
    return [{"emoji": e} for e in REACTIONS.get(vid, [])]


def react(h, q, vid):
    h.find_video(vid)
    emoji = h.body().get("emoji")
    if not isinstance(emoji, str) or not emoji:
        raise ApiError(400, "invalid_request")
    REACTIONS.setdefault(vid, []).append(emoji)
    return {"ok": True}


def comments(h, q, vid):
    h.find_video(vid)
    return [{"id": c["id"], "author": c["author"], "text": c["text"]}
            for c in COMMENTS.get(vid, []) if c["status"] == "visible"]


def add_comment(h, q, vid):
    u = h.need_user()
    h.find_video(vid)
    text = (h.body().get("text") or "").strip()
    if not text:
        raise ApiError(400, "comment_empty")
    words = set(re.findall(r"\w+", text.lower()))
    status = "pending" if words & set(DATA["blocked_words"]) else "visible"
    lst = COMMENTS.setdefault(vid, [])
    lst.append({"id": "c%d" % (len(lst) + 1), "author": u.get("username", u.get("name")), "text": text, "status": status})
    return {"status": status}


def report(h, q, vid):
    h.find_video(vid)
    b = h.body()
    if b.get("reason") not in DATA["report_reasons"]:
        raise ApiError(400, "invalid_reason")
    REPORTS.append({"video": vid, "reason": b["reason"], "note": b.get("note", ""),
                    "user": (h.who() or {}).get("id")})
    return {"ok": True}


def subtitles(h, q, vid, lang):
    v = h.find_video(vid)
    file = os.path.join(MEDIA, "%s.%s.vtt" % (vid, lang))
    if not any(t["lang"] == lang for t in v.get("subtitles", [])) or not os.path.isfile(file):
        raise ApiError(404, "not_found")
    with open(file, "rb") as f:
        h.send(200, f.read(), "text/vtt; charset=utf-8")


def cms_pages(h, q):
    return [dict(p, url=h.absolute(p.get("url"))) for p in DATA["pages"]]


def progress_of(h, course_id):
    u = h.who()
    return PROGRESS.get(u["id"], {}).get(course_id, {}) if u else {}


def courses(h, q):
    out = []
    for c in DATA["courses"]:
        summary = {k: v for k, v in c.items() if k != "lessons"}
        summary.update(lessons=len(c["lessons"]), minutes=sum(l.get("minutes", 0) for l in c["lessons"]),
                       done=len([l for l in c["lessons"] if l["id"] in progress_of(h, c["id"])]))
        out.append(summary)
    return out


def course(h, q, cid):
    return dict(copy.deepcopy(h.find_course(cid)), progress=progress_of(h, cid))


def lesson_done(h, q, cid, lid):
    u = h.need_user()
    c = h.find_course(cid)
    if not any(l["id"] == lid for l in c["lessons"]):
        raise ApiError(404, "not_found")
    b = h.body()
    PROGRESS.setdefault(u["id"], {}).setdefault(cid, {})[lid] = {"score": int(b.get("score", 0)),
                                                                 "total": int(b.get("total", 0))}
    return {"ok": True}


ROUTES = [
    (r"login", "POST", login),
    (r"login/picture", "POST", login_picture),
    (r"login/oidc", "POST", login_oidc),
    (r"sso/oauth/token", "POST", sso_token),
    (r"me", "GET", me),
    (r"me", "PATCH", patch_me),
    (r"me/heartbeat", "POST", heartbeat),
    (r"kids/class", "GET", kids_class),
    (r"videos", "GET", videos),
    (r"videos/([^/]+)/like", "POST", like),
    (r"videos/([^/]+)/reactions", "GET", reactions),
    (r"videos/([^/]+)/react", "POST", react),
    (r"videos/([^/]+)/comments", "GET", comments),
    (r"videos/([^/]+)/comments", "POST", add_comment),
    (r"videos/([^/]+)/report", "POST", report),
    (r"subtitles/([^/]+)/([a-z]+)\.vtt", "GET", subtitles),
    (r"favorites/([^/]+)", "GET", favorites),
    (r"favorites", "POST", add_favorite),
    (r"cms/pages", "GET", cms_pages),
    (r"themes/active", "GET", lambda h, q: DATA["theme"]),
    (r"config", "GET", lambda h, q: DATA["config"]),
    (r"games", "GET", lambda h, q: DATA["games"]),
    (r"courses", "GET", courses),
    (r"courses/([^/]+)", "GET", course),
    (r"courses/([^/]+)/lessons/([^/]+)/done", "POST", lesson_done),
]


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in listening on http://127.0.0.1:%d/api/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
