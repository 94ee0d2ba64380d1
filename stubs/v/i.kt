// Stand-in for an obfuscated CameraX future class (not served here): only handed on.
package v

class i
