-- Stand-in XMPP server config for the IM and push clients: prosody on 127.0.0.1:6222, domain chat-server.example.
run_as_root = true
daemonize = false
pidfile = "/tmp/bdecoration-prosody/prosody.pid"
data_path = "/tmp/bdecoration-prosody"
log = {
	info = "/tmp/bdecoration-prosody/prosody.log";
	error = "/tmp/bdecoration-prosody/prosody.err";
}

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 6222 }
c2s_direct_tls_ports = { }
s2s_ports = { }

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"register";
	"offline";
	"posix";
}
modules_disabled = { "s2s"; "s2s_auth_certs"; "tls" }

authentication = "internal_hashed"
storage = "internal"
certificates = "/tmp/bdecoration-prosody"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

VirtualHost "chat-server.example"
